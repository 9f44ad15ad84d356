package com.instabug.apm.di

/** Hands out a dependency each time it is invoked. */
typealias DependencyProvider<T> = () -> T
