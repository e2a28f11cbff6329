/*
 * Koin module that builds the app's dependency graph: a Room database and its DAO, a Ktor HTTP
 * client with JSON and logging, the event repository, three view models and the system
 * connectivity manager. Each `single` is created once on first request and shared afterwards,
 * while each `factory` yields a new view model per injection. Dependencies resolve by type through
 * `get()`, so the database must stay registered for the DAO.
 */
package com.quarorio.tallytimer.domain.di

import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import androidx.room.Room
import com.quarorio.tallytimer.data.local.AppDatabase
import com.quarorio.tallytimer.data.local.EventDao
import com.quarorio.tallytimer.data.repository.EventRepositoryImpl
import com.quarorio.tallytimer.domain.repository.EventRepository
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.GalleryViewModel
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logging
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val appModule = module {
        // Destructive fallback means a schema version change without a migration drops and
        // recreates the tables, erasing stored data.
        single<AppDatabase> {
        Room.databaseBuilder(
            androidContext(),
            AppDatabase::class.java,
            "app_database"
        ).fallbackToDestructiveMigration()
            .build()
    }
    single<EventDao> { get<AppDatabase>().eventDao() }
    single<HttpClient> {
        HttpClient(Android) {
            install(JsonFeature) {
                serializer =
                    KotlinxSerializer(
                        json = kotlinx.serialization.json.Json {
                            // Response fields absent from the target classes are skipped rather
                            // than failing decoding.
                            ignoreUnknownKeys = true
                            isLenient = true
                            prettyPrint = true
                        }
                    )
            }
            engine {
                // Values are milliseconds, so 100_000 gives 100 seconds each.
                connectTimeout = 100_000
                socketTimeout = 100_000
            }

            install(Logging) {
                // BODY logs full request and response bodies.
                level = LogLevel.BODY
            }
        }
    }
    single<EventRepository> { EventRepositoryImpl(get(), androidContext()) }
    factory {
        EventViewModel(repository = get())
    }
    factory {
        HomeViewModel()
    }
    factory {
        GalleryViewModel(get(), androidContext())
    }
    // The cast types the registration as ConnectivityManager so it can be injected by that type.
    single { androidContext().getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager }
}
