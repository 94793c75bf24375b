/*
 * The data entities an operation validates, as handed to each validator beside its own list. The
 * operation that fills it lies outside this module and nothing here reads its members, so it holds
 * none.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ExtendedDataEntitySet {
}
