/*
 * Opens the event database named "ew_event" through the generated open helper.
 */
package app.event

import android.app.Application
import com.ixtafen.event.database.dao.EventDaoMaster

class EventDatabaseHelper(context: Application?) :
    EventDaoMaster.EventOpenHelper(context, "ew_event", null)
