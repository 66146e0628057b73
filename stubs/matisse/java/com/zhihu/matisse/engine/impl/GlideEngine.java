// Stand-in for the Matisse image picker: the system picker loads its own thumbnails.
package com.zhihu.matisse.engine.impl;

/** Image loader choice; unused, as the system picker draws its own thumbnails. */
public class GlideEngine {
}
