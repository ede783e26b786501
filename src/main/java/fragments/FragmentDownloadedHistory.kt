package fragments

import androidx.fragment.app.Fragment
import com.video.downloader.R

class FragmentDownloadedHistory : Fragment(R.layout.fragment_history)
