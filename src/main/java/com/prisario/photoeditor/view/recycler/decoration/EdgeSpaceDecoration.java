package com.prisario.photoeditor.view.recycler.decoration;

/**
 * A list spacing whose first item sits edge away from the start, leaving room for what the
 * panel lays over the start of the list (its back button); otherwise as SpaceItemDecoration.
 */
public class EdgeSpaceDecoration extends SpaceItemDecoration {
    private final int edge;

    public EdgeSpaceDecoration(int space, boolean includeEdge, boolean vertical, int startEdge, int endEdge, int edge) {
        super(space, includeEdge, vertical, startEdge, endEdge);
        this.edge = edge;
    }

    @Override
    protected int firstEdge() {
        return edge;
    }
}
