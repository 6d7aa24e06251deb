/* Stand-in for Citizens' SkinTrait: an NPC's skin, by player name or as a texture. */
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class SkinTrait extends Trait {
    private volatile String skinName;
    private volatile String signature;
    private volatile String texture;
    private volatile boolean fetchDefaultSkin = true;
    private volatile boolean shouldUpdateSkins;

    public void setFetchDefaultSkin(boolean fetch) {
        fetchDefaultSkin = fetch;
    }

    public void setShouldUpdateSkins(boolean update) {
        shouldUpdateSkins = update;
    }

    /** A skin named skinName with this texture value (data) and its signature. */
    public void setSkinPersistent(String skinName, String signature, String data) {
        this.skinName = skinName;
        this.signature = signature;
        this.texture = data;
    }

    /** A skin by player name; its texture is not known here. */
    public void setSkinName(String name) {
        skinName = name;
        signature = null;
        texture = null;
    }

    public String getSkinName() {
        return skinName;
    }

    public String getTexture() {
        return texture;
    }
}
