/*
 * Report column for pictures that adds a preview-lock flag to the editor settings its parent class
 * builds.
 */
package kd.bos.entity.report;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PictureReportColumn extends ReportColumn {
    /**分录图片是否锁定预览*/
    private boolean entryLockPreview;

    /**
     * 获取是否锁定图片预览
     * @return
     */
    @SimplePropertyAttribute(name = "EntryLockPreview")
    public boolean isEntryLockPreview() {
        return entryLockPreview;
    }

    /**
     * 设置是否锁定图片预览
     * @param entryLockPreview
     */
    public void setEntryLockPreview(boolean entryLockPreview) {
        this.entryLockPreview = entryLockPreview;
    }

    @Override
    public Map<String, Object> createColumn() {
        // Assumes the parent's column map already holds an "editor" map. The flag is written into
        // that map, and if the editor is missing the put throws NullPointerException.
        Map<String,Object> column = super.createColumn();
        Map<String,Object> editor = (Map<String,Object>)column.get("editor");
        editor.put("lockPreview",isEntryLockPreview());

        return column;
    }
}
