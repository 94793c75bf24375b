/*
 * Stand-in for the picture field contract of the picture service: the image key a picture field
 * shows when it holds no picture.
 */
package kd.bos.mservice.svc.picture;

public interface IPictureProp {

    String getDefaultImgKey();
}
