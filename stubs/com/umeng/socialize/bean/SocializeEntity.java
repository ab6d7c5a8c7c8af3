/*
 * Plain stand-in for the Umeng share SDK's share entity, not the SDK: the app only receives it in
 * SnsPostListener.onComplete and reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
