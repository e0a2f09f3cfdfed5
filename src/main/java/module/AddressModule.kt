package module

import dagger.Module

/**
 * The address flow's bindings: its screens' presenters and use cases are built by their
 * constructors from what the app component provides.
 */
@Module
class AddressModule
