/*
 * Gathers check messages from many checks into one list and decides whether the whole check
 * passes. Checks add to a shared result through addMessage and addErrorMessage, and results from
 * sub-checks are folded in with merge. isPass fails only if at least one message has Error type,
 * so warnings and normal messages never make it fail. sortMessage orders messages by the sequence
 * path of their check points.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class CheckResult {
    List<CheckMessage> messages = new ArrayList<>();

    public CheckResult() {
    }

    public boolean isPass() {
        for (CheckMessage msg : this.getMessages()) {
            if (msg.getMsgType() == CheckMessageType.Error) {
                return false;
            }
        }

        return true;
    }

    public List<CheckMessage> getMessages() {
        return this.messages;
    }

    public CheckMessage addMessage(CheckPoint checkPoint, String message) {
        CheckMessage msg = new CheckMessage(checkPoint, message);
        this.getMessages().add(msg);
        return msg;
    }

    public CheckMessage addErrorMessage(CheckPoint checkPoint, String errMessage) {
        CheckMessage msg = new CheckMessage(checkPoint, CheckMessageType.Error, errMessage);
        this.getMessages().add(msg);
        return msg;
    }

    public void merge(CheckResult otherResult) {
        if (otherResult != null) {
            // The other result's message objects are added by reference, so the same objects sit
            // in both lists.
            this.messages.addAll(otherResult.getMessages());
        }
    }

    public void sortMessage() {
        this.messages.sort(new Comparator<CheckMessage>() {
            @Override
            public int compare(CheckMessage o1, CheckMessage o2) {
                // Assumes every message has a non-null check point, which messages built through
                // the constructors always have.
                int level1 = o1.getCheckPoint().getSeqArray().length;
                int level2 = o2.getCheckPoint().getSeqArray().length;
                // Example: for the paths [1,2] and [1,2,3] the first two numbers match, then at
                // i=2 the first path is exhausted, so the shorter parent path sorts first. Equal
                // paths return 0, and List.sort is stable, so such messages keep the order they
                // were added in.
                int level = level1 > level2 ? level1 : level2;

                for(int i = 0; i < level; ++i) {
                    if (i >= level1) {
                        return -1;
                    }

                    if (i >= level2) {
                        return 1;
                    }

                    int seq1 = o1.getCheckPoint().getSeqArray()[i];
                    int seq2 = o2.getCheckPoint().getSeqArray()[i];
                    if (seq1 != seq2) {
                        return seq1 - seq2;
                    }
                }

                return 0;
            }
        });
    }
}
