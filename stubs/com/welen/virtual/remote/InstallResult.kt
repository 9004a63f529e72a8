// Stand-in for the virtualization engine's install result.
package com.welen.virtual.remote

class InstallResult {
    var isSuccess = false
    var packageName: String? = null
}
