/*
 * The operations of an entity's form.
 */
package kd.bos.entity.operate;

import java.io.Serializable;

public class Operations implements Serializable {

    private static final long serialVersionUID = 1L;
}
