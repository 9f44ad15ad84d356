/*
 * isActive and isVerified both hold only for Active. Unverified and Undefined count as pending,
 * and Inactive is neither.
 */
package co.ixleza.sdk

/**
 * The website's verification state: Unverified until the tag host answers, then Active, Inactive,
 * or Undefined when no answer could be read.
 */
enum class SessionConfig {
    Unverified, Active, Inactive, Undefined;

    fun isActive() = this == Active
    fun isVerified() = this == Active
    fun isPending() = this == Unverified || this == Undefined
    fun isPendingVerification() = isPending()
}
