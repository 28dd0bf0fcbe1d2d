package com.common.sync;

/**
 * Stand-in for the shared lock class of an outside sync library: the app only synchronizes on
 * SyncLock.class.
 */
public class SyncLock {
}
