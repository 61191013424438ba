/* Stand-in for the HR platform's metrics: starts a recorder. */
package kd.bos.ext.hr.metric;

public final class HRMetrics {

    private HRMetrics() {
    }

    public static HRMetricRecorder start(String name, String app) {
        return new HRMetricRecorder(name, app);
    }
}
