/* Stand-in for the platform's result of a group-field uniqueness check, naming the fields checked. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class GroupFieldsUniqueValidateResult extends ValidateResult {

    private List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}
