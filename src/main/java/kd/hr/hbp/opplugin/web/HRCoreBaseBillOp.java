package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.sdk.annotation.SdkPlugin;

/**
 * 人力云单据操作基类
 */
@SdkPlugin(name = "人力云单据操作基类")
public class HRCoreBaseBillOp extends AbstractOperationServicePlugIn {
}
