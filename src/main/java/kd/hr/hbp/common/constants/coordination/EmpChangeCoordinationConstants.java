package kd.hr.hbp.common.constants.coordination;

/**
 * 异动协同常量
 */
public interface EmpChangeCoordinationConstants {
}
