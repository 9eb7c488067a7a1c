/*
 * Finds a least-cost grid path by A* inside a rectangular window of a larger block map, with a
 * turn penalty and optional diagonal moves. findPath resets the per-node arrays and expands nodes
 * from a doubly linked open list that insertOpen and removeOpen keep sorted. Node numbers are
 * local to the window, while blockMap and pathBuffer use map indices of width * y + x.
 * getPathLength reads the length that the last findPath left in pathLength.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class PathFinder {
    /**
     * These are (dx, dy) pairs per direction: 0 is y-1, 1 is y+1, 2 is x-1, 3 is x+1, then the
     * diagonals 4 (-1,-1), 5 (1,-1), 6 (-1,1) and 7 (1,1); a directionCount of 4 uses only the
     * first four.
     */
    private static int[] neighborOffsets = new int[]{0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * The per-node arrays are indexed by local node number. parents, prevLinks and nextLinks use
     * -1 for none; costs holds the cost from the start and is set to -1 once a node is closed.
     */
    short[] parents;
    short[] prevLinks;
    short[] nextLinks;
    short[] costs;
    short[] heuristics;
    int straightCost;
    int diagonalCost;
    int turnPenalty;
    int directionCount;
    int width;
    int height;
    /**
     * A map cell is impassable when its byte shares any set bit with blockMask.
     */
    byte[] blockMap;
    int blockMask;
    short[] pathBuffer;
    /**
     * Holds the index of the last pathBuffer entry, or -1 when no path was found.
     */
    int pathLength;
    /**
     * Holds the open node with the lowest cost plus estimate, or -1 when the list is empty.
     */
    int openHead;
    boolean cancelled = false;

    private int indexOf(int x, int y) {
        return this.width * y + x;
    }

    // Inserts a node into the open list, kept sorted by cost plus heuristic.
    private void insertOpen(int node) {
        if (this.openHead != -1) {
            short cost = this.costs[node];
            int total = this.heuristics[node] + cost;

            for (int current = this.openHead; current != -1; current = this.nextLinks[current]) {
                // The strict comparison places a node after existing nodes with an equal total, so
                // ties are expanded in insertion order.
                if (total < this.costs[current] + this.heuristics[current]) {
                    if (this.prevLinks[current] == -1) {
                        this.openHead = node;
                    } else {
                        short previous = this.prevLinks[current];
                        this.nextLinks[previous] = (short) node;
                    }

                    this.prevLinks[node] = this.prevLinks[current];
                    this.nextLinks[node] = (short) current;
                    this.prevLinks[current] = (short) node;
                    return;
                }

                // Reaching the tail without finding a larger total appends the node at the end.
                if (this.nextLinks[current] == -1) {
                    this.nextLinks[current] = (short) node;
                    this.prevLinks[node] = (short) current;
                    return;
                }
            }

        } else {
            this.openHead = node;
        }
    }

    // Unlinks a node from the open list.
    private void removeOpen(int node) {
        // For a node that is not in the list, both links are -1 and it is not the head, so nothing
        // changes; this lets findPath remove the start node without checking.
        if (this.nextLinks[node] != -1) {
            short next = this.nextLinks[node];
            this.prevLinks[next] = this.prevLinks[node];
        }

        if (this.openHead == node) {
            this.openHead = this.nextLinks[node];
        } else if (this.prevLinks[node] != -1) {
            short previous = this.prevLinks[node];
            this.nextLinks[previous] = this.nextLinks[node];
        }

        this.prevLinks[node] = -1;
        this.nextLinks[node] = -1;
    }

    // A* search over the block map; the result in pathBuffer runs from the goal back to the start.
    public final void findPath(int startX, int startY, int direction, int goalX, int goalY, int offsetX, int offsetY, int areaWidth, int areaHeight, boolean flag) {
        GLLib.debugBreak();
        int node;
        int targetX;
        int targetY;
        // A negative offset is clipped to zero and the window shrinks by the same amount: offsetX
        // -3 with areaWidth 20 becomes offsetX 0 and areaWidth 17.
        if (offsetX < 0) {
            areaWidth += offsetX;
            offsetX = 0;
        }

        if (offsetY < 0) {
            areaHeight += offsetY;
            offsetY = 0;
        }

        int nodeX;
        int nodeY;
        int dir;
        int neighborX;
        // Resets 1764 entries on every call, so each array needs at least that length and
        // areaWidth * areaHeight must not exceed it; the start node keeps cost 0 from this reset.
        for (node = 0; node < 1764; ++node) {
            this.parents[node] = -1;
            this.prevLinks[node] = -1;
            this.nextLinks[node] = -1;
            this.costs[node] = 0;
            this.heuristics[node] = 0;
            this.pathBuffer[node] = 0;
        }

        this.openHead = -1;
        // Start and goal are converted to window coordinates. A goal outside the window is never
        // popped, so the search empties the open list and reports no path.
        node = (startY - offsetY) * areaWidth + startX - offsetX;
        targetX = goalX - offsetX;
        targetY = goalY - offsetY;

        while (node != -1) {
            this.removeOpen(node);
            short nodeCost = this.costs[node];
            // -1 marks a closed node
            this.costs[node] = -1;
            this.heuristics[node] = -1;
            nodeX = node % areaWidth;
            nodeY = node / areaWidth;
            if (nodeX == targetX && nodeY == targetY) {
                break;
            }

            for (dir = 0; dir < this.directionCount; ++dir) {
                neighborX = nodeX + neighborOffsets[dir << 1];
                int neighborY = nodeY + neighborOffsets[(dir << 1) + 1];
                if (neighborX >= 0 && neighborX < areaWidth && neighborY >= 0 && neighborY < areaHeight) {
                    int neighbor = neighborY * areaWidth + neighborX;
                    // Closed nodes are skipped; open and unvisited nodes go on to the checks
                    // below.
                    if (this.costs[neighbor] != -1) {
                        int stepCost = this.straightCost;
                        if (dir >= 4) {
                            stepCost = this.diagonalCost;
                            int cornerX = nodeX;
                            // A diagonal step is blocked when either side cell is blocked
                            if (dir == 4) {
                                // For dir 4, a move of (-1,-1), the side cells are (x-1, y) and
                                // (x, y-1); the other three branches mirror this for their signs.
                                if ((this.blockMap[this.indexOf(nodeX - 1 + offsetX, nodeY + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }

                                if ((this.blockMap[this.indexOf(cornerX + offsetX, nodeY - 1 + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }
                            } else if (dir == 5) {
                                if ((this.blockMap[this.indexOf(nodeX + 1 + offsetX, nodeY + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }

                                if ((this.blockMap[this.indexOf(cornerX + offsetX, nodeY - 1 + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }
                            } else if (dir == 6) {
                                if ((this.blockMap[this.indexOf(nodeX - 1 + offsetX, nodeY + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }

                                if ((this.blockMap[this.indexOf(cornerX + offsetX, nodeY + 1 + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }
                            } else if (dir == 7) {
                                if ((this.blockMap[this.indexOf(nodeX + 1 + offsetX, nodeY + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }

                                if ((this.blockMap[this.indexOf(cornerX + offsetX, nodeY + 1 + offsetY)] & this.blockMask) != 0) {
                                    continue;
                                }
                            }
                        }

                        if ((this.blockMap[this.indexOf(neighborX + offsetX, neighborY + offsetY)] & this.blockMask) == 0) {
                            int turnCost = direction == dir ? 0 : this.turnPenalty;
                            int newCost = stepCost + nodeCost + turnCost;
                            int dx = Math.abs(neighborX - targetX);
                            int dy = Math.abs(neighborY - targetY);
                            int estimate;
                            // The estimate is Manhattan distance for four directions and octile
                            // distance otherwise. With dx 5, dy 2, straightCost 10 and
                            // diagonalCost 14, it is 2*14 + 3*10 = 58, and (5+2)*10 = 70 with four
                            // directions.
                            if (this.directionCount == 4) {
                                estimate = (dx + dy) * this.straightCost;
                            } else if (dx > dy) {
                                estimate = dy * this.diagonalCost + (dx - dy) * this.straightCost;
                            } else {
                                estimate = dx * this.diagonalCost + (dy - dx) * this.straightCost;
                            }

                            // A node with no links that is not the head is not yet open, since
                            // closed nodes were excluded above, so it gets its first parent, cost
                            // and estimate.
                            if (this.prevLinks[neighbor] == -1 && this.nextLinks[neighbor] == -1 && this.openHead != neighbor) {
                                this.parents[neighbor] = (short) node;
                                // Costs and estimates are stored as short, so they must stay at or
                                // below 32767.
                                this.costs[neighbor] = (short) newCost;
                                this.heuristics[neighbor] = (short) estimate;
                                this.insertOpen(neighbor);
                            } else if (this.costs[neighbor] > newCost) {
                                this.parents[neighbor] = (short) node;
                                this.costs[neighbor] = (short) newCost;
                                this.removeOpen(neighbor);
                                this.insertOpen(neighbor);
                            }
                        }
                    }
                }
            }

            node = this.openHead;
            if (node != -1) {
                // Direction of the step into the next node, used for the turn penalty
                short parent = this.parents[node];
                // The facing comes from the step out of the parent, with x tested before y. A
                // diagonal step therefore yields 2 or 3, and from here on direction only takes
                // values 0 to 3.
                if (node % areaWidth != parent % areaWidth) {
                    if (node % areaWidth > parent % areaWidth) {
                        direction = 3;
                    } else {
                        direction = 2;
                    }
                } else if (node / areaWidth != parent / areaWidth) {
                    direction = node / areaWidth > parent / areaWidth ? 1 : 0;
                } else {
                    direction = 0;
                }
            }
        }

        if (node == -1) {
            this.pathLength = -1;
        } else {
            this.pathLength = 0;

            int step;
            // Follows parent links until the start's -1, converting each local node back to a map
            // index; dir and neighborX are reused here as the map x and y.
            for (step = node; step != -1; step = this.parents[step]) {
                dir = step % areaWidth + offsetX;
                neighborX = step / areaWidth + offsetY;
                this.pathBuffer[this.pathLength++] = (short) this.indexOf(dir, neighborX);
            }

            // Leaves pathLength as the index of the start entry. Start equal to goal gives one
            // entry and pathLength 0; adjacent start and goal give two entries and pathLength 1.
            --this.pathLength;
        }
    }

    public final int getPathLength() {
        GLLib.debugBreak();
        // Returns the count of pathBuffer entries, start and goal included, or 0 after a failed
        // search, when pathLength is -1.
        return this.pathLength + 1;
    }
}
