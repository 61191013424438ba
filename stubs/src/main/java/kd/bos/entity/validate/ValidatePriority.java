/* Stand-in for the platform's validator priorities: First runs before Default. */
package kd.bos.entity.validate;

public enum ValidatePriority {
    First, Default
}
