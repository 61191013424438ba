/* Stand-in for the HR platform's metric recorder: logs the metric when closed. */
package kd.bos.ext.hr.metric;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HRMetricRecorder implements AutoCloseable {

    private static final Log LOG = LogFactory.getLog(HRMetricRecorder.class);

    private final String name;
    private final long start = System.currentTimeMillis();
    private final Map<String, Object> labels = new LinkedHashMap<>();
    private Supplier<String> form = () -> "";
    private IntSupplier dataCount = () -> 0;
    private boolean success = true;

    HRMetricRecorder(String name, String app) {
        this.name = app + "." + name;
    }

    public HRMetricRecorder form(String form) {
        return form(() -> form);
    }

    public HRMetricRecorder form(Supplier<String> form) {
        this.form = form;
        return this;
    }

    public HRMetricRecorder label(String key, Object value) {
        labels.put(key, value);
        return this;
    }

    public HRMetricRecorder dataCount(int dataCount) {
        return dataCount(() -> dataCount);
    }

    public HRMetricRecorder dataCount(IntSupplier dataCount) {
        this.dataCount = dataCount;
        return this;
    }

    public HRMetricRecorder success(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public void close() {
        LOG.debug("metric {} form={} labels={} dataCount={} success={} ms={}", name, form.get(), labels,
                dataCount.getAsInt(), success, System.currentTimeMillis() - start);
    }
}
