package com.quarorio.tallytimer.ui.view_model

private const val TAG = "GalleryViewModel"
