/*
 * Holds one chat group's record: its name, id, creator, privacy flag, message count and minimum
 * API level. Equality and hash code rest only on groupId, so two instances with the same id count
 * as the same group in sets and maps, whatever their other fields hold.
 */
package com.parse.gochat.models;

public class FireGroup {

	public long messageCount = 0;
	public String name;
	public String groupId;
	public String creatorId;
	public boolean isPrivate;

	public int minApi;

	public FireGroup() {
	}

	public FireGroup(String name, String groupId, String creatorId, boolean isPrivate) {
		this.name = name;
		this.groupId = groupId;
		this.creatorId = creatorId;
		this.isPrivate = isPrivate;
        // The full constructor sets minApi to 4; the empty one leaves it at 0.
        this.minApi = 4;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FireGroup group = (FireGroup) o;
		// groupId must be set before equals or hashCode is called, or they throw
		// NullPointerException.
		return groupId.equals(group.groupId);
	}

	public String getCreatorId() {
		return creatorId;
	}

	public long getMessageCount() {
		return messageCount;
	}

	public String getGroupId() {
		return groupId;
	}

	public long getMinApi() { return minApi; }

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return groupId.hashCode();
	}

	public boolean isPrivate() {
		return isPrivate;
	}

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }
}
