/*
 * The context of a question an operation asks the user (IInteractionRequest). The operation
 * runtime fills it; nothing in this module reads a member, so it holds none.
 */
package kd.bos.entity.operate.interaction;

import java.io.Serializable;

public class InteractionContext implements Serializable {

    private static final long serialVersionUID = 1L;
}
