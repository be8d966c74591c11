/*
 * Qualifier that keeps the key string apart from other String bindings.
 */
package ru.galrivio.prayertimes.internal.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiKey
