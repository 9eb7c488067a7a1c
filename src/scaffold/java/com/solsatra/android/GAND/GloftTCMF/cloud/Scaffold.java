package com.solsatra.android.GAND.GloftTCMF.cloud;

/**
 * Scaffold: the cloud-save client that TournamentManager calls (saveToCloud, processCloudResult),
 * which the cloud-save part writes; compile-only, with none of its work (no caller of those two
 * runs before it joins). It goes when RmsStore joins (cloud save and offline catalog).
 */
final class RmsStore
{
    static java.util.Vector results = new java.util.Vector();

    static void startPackage(String name) {
    }

    static void appendData(byte[] data, int length) {
    }

    static void setOwner(String owner) {
    }

    static int upload(String name, boolean replace) {
        return -1;
    }

    static void storeMessage(String json, String name) {
    }

    static int getOperation() {
        return 0;
    }

    static int getStatus() {
        return -1;
    }

    static void acknowledgeMessage() {
    }

    static int openPackage(String name) {
        return -1;
    }

    static byte[] readNextData() {
        return null;
    }

    static int closePackage() {
        return -1;
    }

    static void writePackage(String name, DataStream data) {
    }
}

/** Scaffold: the type of the cloud-save package that RmsStore keeps; it goes when DataStream joins. */
final class DataStream
{
}
