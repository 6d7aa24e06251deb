/*
 * Checks that the bStats charts report the database type, the language and the board count. The
 * test reaches the registered charts through private bStats fields and renders each chart's
 * request JSON.
 */
package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.stream.Collectors;

import org.bstats.charts.CustomChart;
import org.junit.jupiter.api.Test;

class MetricsTest extends ServerTest {

    /**
     * getDeclaredField looks only at the owner's exact class, not at its superclasses.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void theThreeChartsReportTheLiveValues() throws Exception {
        start();
        run("lb create kills %kills% DESC", "lb create deaths %deaths% ASC");
        // metricsBase and customCharts are private bStats fields, so this path depends on those
        // field names.
        Set<?> charts = (Set<?>) field(field(plugin.getMetrics(), "metricsBase"), "customCharts");
        String json = charts.stream()
                .map(chart -> ((CustomChart) chart).getRequestJsonObject((message, error) -> { }, false).toString())
                .collect(Collectors.joining());
        // SQLite and Turkish are the defaults, and two boards have just been created.
        for (String part : new String[] {"\"chartId\":\"database_type\"", "\"value\":\"SQLITE\"", "\"chartId\":\"language\"",
                "\"value\":\"tr\"", "\"chartId\":\"leaderboards_count\"", "\"value\":2"}) {
            assertTrue(json.contains(part), part + " in " + json);
        }
    }
}
