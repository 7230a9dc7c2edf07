// Stand-in for Play's in-app review ReviewInfo: the token of a review flow (none is ever granted here).
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
