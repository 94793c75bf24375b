/*
 * Treats null, Integer 0, Long 0 and the empty string as equal to this object; anything else,
 * including Double 0.0, is unequal.
 */
package kd.bos.entity.datamodel;

class CustomNumberFilter {
    CustomNumberFilter() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return true;
        } else if(obj instanceof Number) {
            return !obj.equals(Integer.valueOf(0)) && !obj.equals(Long.valueOf(0L))?false:true;
        } else {
            return obj instanceof String?"".equals(obj):false;
        }
    }
}
