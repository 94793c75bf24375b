/*
 * Immutable holder of message content, an optional patten string and placeholder entries. Values
 * are set only through its constructors and returned as stored.
 */
package kd.bos.entity.validate;

import java.util.List;

/**
 * 错误消息对象
 */
public class ErrorMessage {

    private String content;
    private String patten;
    private List<MsgReplaceHolder> replaceHolders;

    /**
     * This constructor leaves patten null.
     */
    public ErrorMessage(String content, List<MsgReplaceHolder> replaceHolders) {
        this.content = content;
        this.replaceHolders = replaceHolders;
    }

    public ErrorMessage(String content, String patten, List<MsgReplaceHolder> replaceHolders) {
        this.content = content;
        this.patten = patten;
        this.replaceHolders = replaceHolders;
    }

    public String getContent() {
        return content;
    }

    public List<MsgReplaceHolder> getReplaceHolders() {
        return replaceHolders;
    }

    public String getPatten() {
        return patten;
    }
}
