/*
 * An operation result that can ask the user something before the operation goes on: who asks, and
 * the context of the question.
 */
package kd.bos.entity.operate.interaction;

public interface IInteractionRequest {

    String getSponsor();

    InteractionContext getInteractionContext();
}
