package com.solsatra.android2d.session;

/** The base of the game's sessions (GameSession). */
public abstract class SessionBase {
}
