/* Stand-in for the HR rule engine's result definition: the result parameter and its value. */
package kd.bos.ext.hr.ruleengine.infos;

public class ResultInfo {

    private String param;
    private Object value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
