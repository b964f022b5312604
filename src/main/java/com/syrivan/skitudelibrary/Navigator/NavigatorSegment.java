/*
 * Mutable pair of PointSegment endpoints, A and B; the no-argument constructor leaves both null
 * until set.
 */
package com.syrivan.skitudelibrary.Navigator;

import com.syrivan.skitudelibrary.POIs.PointSegment;

public class NavigatorSegment {
	/**
	 * Package-private, so classes in Navigator can read them directly as well as through getA and
	 * getB.
	 */
	PointSegment pointA;
	PointSegment pointB;

	public NavigatorSegment() {

	}

	public NavigatorSegment(PointSegment pointA, PointSegment pointB) {
		super();
		this.pointA = pointA;
		this.pointB = pointB;
	}

	public PointSegment getA() {
		return pointA;
	}

	public void setA(PointSegment pointA) {
		this.pointA = pointA;
	}

	public PointSegment getB() {
		return pointB;
	}

	public void setB(PointSegment pointB) {
		this.pointB = pointB;
	}
}
