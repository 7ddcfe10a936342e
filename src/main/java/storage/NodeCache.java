/*
 * Process-wide cached node groups with the time they were fetched; tests clear instance to force a
 * new fetch.
 */
package storage;

import java.util.List;

import model.NodeGroup;

public class NodeCache {
    public static NodeCache instance;
    public List<NodeGroup> nodes;
    public long timestamp;
}
