/* Stand-in for the platform's contract of a field that validators can check for blank values. */
package kd.bos.entity.validate;

public interface IValidatorHanlder {

    IValueComparator getValueComparator();
}
