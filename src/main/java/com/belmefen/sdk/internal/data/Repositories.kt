/*
 * Declares four empty classes with no members, state or behaviour.
 */
package com.belmefen.sdk.internal.data

// The keys under which the database lists the type converters of its DAOs (they need none).
class DeviceRepository
class SessionEventsState
class CustomEventRepository
class RegistrationEventRepository
