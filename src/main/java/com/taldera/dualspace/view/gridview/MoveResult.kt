package com.taldera.dualspace.view.gridview

/** Where a dragged item came from and where it now is. */
data class MoveResult(val from: Int, val to: Int)
