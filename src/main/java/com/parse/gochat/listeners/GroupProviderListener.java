/*
 * One callback that hands implementers the current list of FireGroup objects.
 */
package com.parse.gochat.listeners;

import com.parse.gochat.models.FireGroup;

import java.util.List;

public interface GroupProviderListener {
    void onGroupsChanged(List<FireGroup> groups);
}
