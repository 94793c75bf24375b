/*
 * Stand-in for the platform's runtime metadata sharing service: who owns a metadata when metadata
 * is shared between tenants.
 */
package kd.bos.service.metadata;

public interface RuntimeMetadataShareService {
    /** The ISV of the metadata; null when it has none. */
    String getMetaISV(String number);

    /** Whether the metadata is the account's own, not shared. */
    boolean isPrivateMeta(String number);
}
