package listener

/** The callback an IgniteConnection is made with, told about the Ignite service. */
interface ServiceListener
