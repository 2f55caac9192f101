/*
 * Keeps the signed-in user's friends in one list for the whole process. GlobalUtilListener fills
 * it after a sign-in answer, with clean and then addFriend. Screens read it through getFriendList
 * or isExist. Every method but getFriendList holds the instance's lock.
 */
package com.gooclinet.adapter;

import java.util.LinkedList;

/**
 * The signed-in user's friends.
 */
public class FriendManager {
	private static final FriendManager instance = new FriendManager();
	private final LinkedList<Friend> friends = new LinkedList<Friend>();

	public static FriendManager getInstance() {
		return instance;
	}

	/** The live list. */
	public LinkedList<Friend> getFriendList() {
		// The list is handed out as it is, without the lock, so the caller sees later changes.
		return friends;
	}

	public synchronized int size() {
		return friends.size();
	}

	public synchronized void clean() {
		friends.clear();
	}

	public synchronized void addFriend(Friend friend) {
		friends.add(friend);
	}

	/** Whether a friend has this account. */
	public synchronized boolean isExist(String account) {
		for (Friend friend : friends) {
			// Matching is exact and case-sensitive. Because the loop returns at the first hit,
			// duplicate accounts still give one answer.
			if (friend.faccount().equals(account)) {
				return true;
			}
		}
		return false;
	}
}
