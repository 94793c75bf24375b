/*
 * The registration of one flex dimension property, kept for replay.
 */
package kd.bos.entity.property;

import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.sdk.annotation.SdkPublic;

/**
 * The args reference is final and handed back as it was given, with no null check, so a later
 * replay reads the very object passed in, and any change made to it since shows through.
 */
@SdkPublic
public class FlexPropRegisterPropertyListener implements IRegisterPropertyListener {

    private final RegisterFlexPropertyArgs registerFlexPropertyArgs;

    public FlexPropRegisterPropertyListener(RegisterFlexPropertyArgs registerFlexPropertyArgs) {
        this.registerFlexPropertyArgs = registerFlexPropertyArgs;
    }

    public RegisterFlexPropertyArgs getRegisterFlexPropertyArgs() {
        return registerFlexPropertyArgs;
    }
}
