package di

import injection.SmsComponent

/** The sign-in flow's component, under the names its screens look it up by. */
typealias LoginComponent = SmsComponent

typealias LoginFragmentComponent = SmsComponent

typealias AuthComponent = SmsComponent
