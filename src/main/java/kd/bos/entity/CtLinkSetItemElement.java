/*
 * One item of a collaboration link set.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.script.annotations.KSObject;

@KSObject
public class CtLinkSetItemElement implements Serializable {

    private static final long serialVersionUID = 1L;
}
