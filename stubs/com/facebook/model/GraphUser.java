package com.facebook.model;

/** Stand-in for the Facebook SDK 3.x: a Graph user. */
public interface GraphUser extends GraphObject {
}
