/*
 * Pairs a source data id with a target data id, plus an optional panel log text, to name whose
 * attachments go to which record; all three values are final and set only in the constructor.
 */
package kd.hr.hbp.common.model.history;

/**
 * 历史模型附件信息：源数据的附件需同步到目标数据
 */
public class HisModelAttachInfo {

    private final Long sourceDataId;
    private final Long targetDataId;
    /** 附件面板日志信息，更正时由操作传入 */
    private final String attachmentPanelLogInfo;

    public HisModelAttachInfo(Long sourceDataId, Long targetDataId, String attachmentPanelLogInfo) {
        this.sourceDataId = sourceDataId;
        this.targetDataId = targetDataId;
        this.attachmentPanelLogInfo = attachmentPanelLogInfo;
    }

    public Long getSourceDataId() {
        return sourceDataId;
    }

    public Long getTargetDataId() {
        return targetDataId;
    }

    public String getAttachmentPanelLogInfo() {
        return attachmentPanelLogInfo;
    }
}
