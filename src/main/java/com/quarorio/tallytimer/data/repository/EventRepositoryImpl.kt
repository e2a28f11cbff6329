package com.quarorio.tallytimer.data.repository

private const val TAG = "EventRepositoryImpl"
