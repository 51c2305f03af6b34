/*
 * Names the keys for intent extras; FragmentName is its only key.
 */
package com.pririra.data

enum class ExtraKey {
    FragmentName
}
