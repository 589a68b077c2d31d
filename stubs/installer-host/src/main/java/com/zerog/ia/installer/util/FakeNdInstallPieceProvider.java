// Stand-in for the installer host's FakeNdInstallPieceProvider: tells a FakeNdTree its nodes (a
// flat list of pieces unless overridden), their text and their check state.
package com.zerog.ia.installer.util;

import com.zerog.ia.installer.InstallPiece;

import java.util.Vector;

public class FakeNdInstallPieceProvider {

    protected Vector pieces;

    public FakeNdInstallPieceProvider(Vector pieces) {
        this.pieces = pieces;
    }

    public int getColCount() {
        return 1;
    }

    public int getColWidth(int col) {
        return 200;
    }

    public Object getFirstRootNode() {
        return pieces.size() == 0 ? null : pieces.elementAt(0);
    }

    public Object getFirstChild(Object node) {
        return null;
    }

    public Object getNextSibling(Object node) {
        int i = pieces.indexOf(node) + 1;
        return i < pieces.size() ? pieces.elementAt(i) : null;
    }

    public String getCellText(Object node, int col) {
        return ((InstallPiece)node).getVisualName();
    }

    public boolean isChecked(Object node) {
        return false;
    }
}
