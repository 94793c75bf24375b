/*
 * The link settings of an entity: how its bills are linked to the bills they come from and go to.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.script.annotations.KSObject;

@KSObject
public class LinkSetElement implements Serializable {

    private static final long serialVersionUID = 1L;
}
