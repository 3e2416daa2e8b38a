// Stand-in for androidx core-ktx's String.toUri() (not reachable here).
package androidx.core.net

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)
