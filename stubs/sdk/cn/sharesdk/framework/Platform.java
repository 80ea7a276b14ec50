// Stand-in for ShareSDK, written for this project. It shares nothing; only the types are given.
package cn.sharesdk.framework;

public abstract class Platform {

	public static class ShareParams {
	}
}
