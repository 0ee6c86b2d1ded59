/*
 * A descriptor's env-entries, kept as a List and removed by index, not entry.
 */
package com.dorbevel.server.deployment;

import java.util.List;

/**
 * A descriptor that holds env-entries.
 */
public interface EnvironmentEntryContainer
{
  void addEnvironmentEntry(EnvironmentEntry entry);

  void removeEnvironmentEntry(int index);

  List getEnvironmentEntries();
}
