/*
 * Room database, version 1, holding the event and reminder tables, which are reached through
 * EventDao.
 */
package com.quarorio.tallytimer.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [EventEntity::class, ReminderEntity::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao
}
