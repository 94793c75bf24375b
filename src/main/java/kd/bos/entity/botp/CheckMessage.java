/*
 * Pairs a message text with a check point and a severity, and renders them as a single line. The
 * constructors replace a null check point with an empty one, so toString and sorting always find a
 * check point. setCheckPoint does not do this. toString picks one of six formats from the severity
 * and from whether the check point is blank. Any severity other than Normal or Warn is shown in
 * error form.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class CheckMessage {
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly.
     */
    CheckPoint checkPoint;
    CheckMessageType msgType;
    String message;

    public CheckMessage() {
    }

    public CheckMessage(CheckPoint checkPoint, String message) {
        this(checkPoint, CheckMessageType.Normal, message);
    }

    public CheckMessage(CheckPoint checkPoint, CheckMessageType msgType, String message) {
        if (checkPoint == null) {
            // setCheckPoint does not repeat this null guard, so a null can still reach the field
            // through it.
            this.checkPoint = new CheckPoint(null, "");
        } else {
            this.checkPoint = checkPoint;
        }

        this.msgType = msgType;
        this.message = message;
    }

    public CheckPoint getCheckPoint() {
        return this.checkPoint;
    }

    public void setCheckPoint(CheckPoint checkPoint) {
        this.checkPoint = checkPoint;
    }

    public CheckMessageType getMsgType() {
        return this.msgType;
    }

    public void setMsgType(CheckMessageType msgType) {
        this.msgType = msgType;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        String str = null;
        if (CheckMessageType.Normal == this.getMsgType()) {
            // With a blank check point only the message is shown; otherwise the output has the
            // form "point: message".
            if (StringUtils.isBlank(this.getCheckPoint())) {
                str = this.getMessage();
            } else {
                str = String.format("%s: %s", this.getCheckPoint(), this.getMessage());
            }
        } else if (CheckMessageType.Warn == this.getMsgType()) {
            if (StringUtils.isBlank(this.getCheckPoint())) {
                str = String.format(ResManager.loadKDString("%s (警告)", "CheckMessage_0", "bos-entity-metadata", new Object[0]), this.getMessage());
            } else {
                str = String.format(ResManager.loadKDString("%1$s: %2$s (警告)", "CheckMessage_1", "bos-entity-metadata", new Object[0]), this.getCheckPoint(), this.getMessage());
            }
        } else if (StringUtils.isBlank(this.getCheckPoint())) {
            str = String.format(ResManager.loadKDString("%s (错误)", "CheckMessage_2", "bos-entity-metadata", new Object[0]), this.getMessage());
        } else {
            str = String.format(ResManager.loadKDString("%1$s: %2$s (错误)", "CheckMessage_3", "bos-entity-metadata", new Object[0]), this.getCheckPoint(), this.getMessage());
        }

        return str;
    }
}
