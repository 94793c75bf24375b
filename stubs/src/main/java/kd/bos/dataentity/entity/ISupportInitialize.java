/*
 * Stand-in for the data-entity layer's ISupportInitialize: an object told when its setup begins
 * and ends; the dcxml serializer brackets reading one with these calls.
 */
package kd.bos.dataentity.entity;

public interface ISupportInitialize {
    void beginInit();

    void endInit();
}
